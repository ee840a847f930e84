package appcollection.voicecalldialer.model;

/**
 * One phone row of the contacts list: name, number and the contact id from ContactModel.
 * TinyDB caches lists of it as JSON.
 */
public class ContactListModel extends ContactModel {
}
