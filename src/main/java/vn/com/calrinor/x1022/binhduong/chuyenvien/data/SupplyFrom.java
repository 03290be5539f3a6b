package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A source a supply can come from: the key is the organization id and the label its name, shown
 * through toString. It has no ORMLite table mapping and is not Parcelable.
 */
public class SupplyFrom extends KeyValueObject {

    private SupplyFrom(int id, String label) {
        super(id, label);
    }

    public Integer getId() {
        return getKey();
    }

    /**
     * MEM (organization 1) is always offered. The given organization is added after it unless it
     * is MEM itself or its id is null or the text "null".
     */
    public static List<SupplyFrom> getList(String id_organization, String organization_name) {
        List<SupplyFrom> list = new ArrayList<>();
        list.add(new SupplyFrom(AppConstant.ORGANIZATION_MEM, "MEM"));
        if (id_organization != null && !id_organization.toLowerCase().equals("null")
                && !id_organization.equals(String.valueOf(AppConstant.ORGANIZATION_MEM))) {
            list.add(new SupplyFrom(Integer.valueOf(id_organization), organization_name));
        }
        return list;
    }
}
