/*
 * Shows users in a spinner, each as its user id and full name joined by " - ", with an optional
 * text colour, background colour and text alignment applied to every row. The same getCustomView
 * builds both the closed spinner view and the dropdown rows. Count and items are read from the
 * employees field, so setEmployees switches the data shown.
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
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;

public class EmployeeSpinnerAdapter extends ArrayAdapter<User> {

    private List<User> employees = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * null keeps the layout's own styling; colours are strings for Color.parseColor such as
     * "#333333", which throws IllegalArgumentException on text it cannot parse.
     */
    private String textColor = null;
    private String backgroundColor = null;
    private Integer textAlignment = null;

    public EmployeeSpinnerAdapter(Context context, int resourceId, List<User> userList, String textColor, String backgroundColor, Integer textAlignment) {
        super(context, resourceId, userList);
        employees = userList;
        mContext = context;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.textAlignment = textAlignment;
        inflater = LayoutInflater.from(mContext);
    }

    public List<User> getEmployees() {
        return employees;
    }

    public void setEmployees(List<User> employees) {
        this.employees = employees;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public User getItem(int position) {
        return employees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Inflated fresh on each call; convertView is ignored.
        View view = inflater.inflate(R.layout.spinner_employee, parent, false);
        TextView label = view.findViewById(R.id.spinner_employee_view);
        String promptText = mContext.getString(R.string.prompt_select_employee);
        // A null entry at a position shows the select-employee prompt instead of an id and name.
        label.setText(employees.get(position) != null ? employees.get(position).getUser_id() + " - " + employees.get(position).getFullname() : promptText);
        if (textColor != null) {
            label.setTextColor(Color.parseColor(textColor));
        }
        if (backgroundColor != null) {
            view.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        if (textAlignment != null) {
            // Expects a View text-alignment constant such as View.TEXT_ALIGNMENT_CENTER.
            label.setTextAlignment(textAlignment);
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
}
