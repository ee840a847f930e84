package appcollection.voicecalldialer.model;

/**
 * A contact's name and number, kept in ContactModelTest's name and number fields.
 */
public class ContactModel extends ContactModelTest {

    public String getName() {
        return getContactName();
    }

    public void setName(String name) {
        setContactName(name);
    }

    public String getNumber() {
        return getContactNumber();
    }

    public void setNumber(String number) {
        setContactNumber(number);
    }
}
