/*
 * Bundles a ticket's content with lists of ticket resources, customer resources and services, and
 * passes it between Android components as a Parcelable. Parceling carries only the content.
 * writeToParcel writes only the content, and the private Parcel constructor reads only the content
 * back. A Ticket rebuilt from a parcel therefore has null resource and service lists.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Ticket implements Parcelable {

    private TicketContent content;
    private ArrayList<MyResource> ticketResources;
    private ArrayList<MyResource> customerResources;
    private ArrayList<Service> ticketServices;

    public static final String CLASS_NAME = "TICKET";

    public Ticket(TicketContent content,
                  TicketProduct ticketProduct,
                  TicketProductData ticketProductData,
                  TicketProductType ticketProductType,
                  TicketCustomer ticketCustomer,
                  ArrayList<TicketImage> ticketImages,
                  ArrayList<TicketError> ticketErrors,
                  String ticketSummary,
                  ArrayList<InWarrantyTicketSupply> inWarrantyTicketSupplies,
                  ArrayList<TicketSupply> ticketSupplies,
                  ArrayList<MyResource> ticketResources,
                  ArrayList<MyResource> customerResources,
                  ArrayList<Service> ticketServices) {
        this.content = content;
        this.ticketResources = ticketResources;
        this.customerResources = customerResources;
        this.ticketServices = ticketServices;
    }

    public TicketContent getContent() {
        return content;
    }

    public void setContent(TicketContent content) {
        this.content = content;
    }

    public ArrayList<MyResource> getTicketResources() {
        return ticketResources;
    }

    public void setTicketResources(ArrayList<MyResource> ticketResources) {
        this.ticketResources = ticketResources;
    }

    public ArrayList<Service> getTicketServices() {
        return ticketServices;
    }

    public void setTicketServices(ArrayList<Service> ticketServices) {
        this.ticketServices = ticketServices;
    }

    public ArrayList<MyResource> getCustomerResources() {
        return customerResources;
    }

    public void setCustomerResources(ArrayList<MyResource> customerResources) {
        this.customerResources = customerResources;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable writes the content's class name before its fields, and readFromParcel relies
     * on that name to rebuild it. Anything else added here must be read back at the same position
     * in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.content, flags);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild a Ticket.
     * createFromParcel hands the parcel to the private constructor.
     */
    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel source) {
            return new Ticket(source);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    private Ticket(Parcel in) {
        readFromParcel(in);
    }

    /**
     * TicketContent's class loader lets readParcelable load the class named in the parcel. If a
     * null content was written, it comes back as null.
     */
    private void readFromParcel(Parcel in) {
        this.content = in.readParcelable(TicketContent.class.getClassLoader());
    }
}
