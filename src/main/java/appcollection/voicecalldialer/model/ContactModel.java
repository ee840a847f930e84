/*
 * Base type of ContactListModel, so both adapters read names and numbers through the same getName
 * and getNumber.
 */
package appcollection.voicecalldialer.model;

/**
 * Plain holder for a contact's id, image, number and name, all strings. Setters store values as
 * given, with no checks. getName and getNumber read the same fields as getContactName and
 * getContactNumber.
 */
public class ContactModel {
    private String id;
    private String ContactImage;
    private String ContactNumber;
    /**
     * Both alias pairs write this one field, so setName after setContactName replaces the earlier
     * value. Gson serialises fields, so it stores a single ContactName entry however the value was
     * set.
     */
    private String ContactName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactImage() {
        return ContactImage;
    }

    public void setContactImage(String contactImage) {
        ContactImage = contactImage;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public String getName() {
        return ContactName;
    }

    public void setName(String name) {
        ContactName = name;
    }

    public String getNumber() {
        return ContactNumber;
    }

    public void setNumber(String number) {
        ContactNumber = number;
    }
}
