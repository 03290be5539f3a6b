/*
 * Fills a spinner with the employees of a service center, headed by a prompt Employee at index 0
 * whose id is "-1" and which the user cannot pick. Both the constructor and setItems insert that
 * prompt into the list they are given, so the caller's own list gains one element. Count, items
 * and views all read the items field, so setItems swaps the data without touching ArrayAdapter's
 * own list.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Employee;

public class EmployeeByServiceCenterSpinnerAdapter extends ArrayAdapter<Employee> {
    private List<Employee> items = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    public EmployeeByServiceCenterSpinnerAdapter(Context context, int resourceId, List<Employee> items) {
        super(context, resourceId, items);
        this.items = items;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.items.add(0, getPlaceHolder());
    }

    public List<Employee> getItems() {
        return items;
    }

    public void setItems(List<Employee> items) {
        this.items = items;
        // Each call adds a prompt to the new list, so passing a list that already starts with one
        // gives two.
        this.items.add(0, getPlaceHolder());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Employee getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables the prompt row so it cannot be selected from the dropdown.
        return position != 0;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.spinner_employee_by_service_center, parent, false);
        TextView label = view.findViewById(R.id.employeeView);
        String promptText = mContext.getString(R.string.select_person);
        label.setText(items.get(position) != null ? items.get(position).getFullname() : promptText);

        if (position == 0) {
            // Gray marks the prompt row, dark gray the employees.
            label.setTextColor(Color.GRAY);
        } else {
            label.setTextColor(Color.DKGRAY);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private Employee getPlaceHolder() {
        // Fallback name, used only when mContext is null.
        String name = "Chọn bộ phận xử lý";
        if (null != mContext) {
            name = mContext.getString(R.string.select_person);
        }
        return new Employee(String.valueOf(-1), null, name, null);
    }
}
