package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

/**
 * A key with its display label, for spinners. toString supplies the label. It has no ORMLite
 * table mapping and is not Parcelable.
 */
public class KeyValueObject {
    private int key;
    private String value;

    public KeyValueObject(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    /**
     * An ArrayAdapter shows this text in its rows.
     */
    @Override
    public String toString() {
        return value;
    }
}
