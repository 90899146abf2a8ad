/*
 * Process-wide store of the current selection, holding one list of departments and one of people.
 * It is a single instance created on the first getInstance call and kept in a static field. Adds
 * and removes look the item up first, so adds never create duplicates and removes act on the
 * stored object. Departments match by id and people by ContactPeople.equals. The getters hand out
 * the live lists, so callers such as the selected-people dialog see later edits, but not a list
 * swapped in by a setter.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;

import java.util.ArrayList;

public class SelectedContacts {

    private static SelectedContacts instance;

    private ArrayList<ContactPeople> selectedPeople = new ArrayList<>();

    private ArrayList<Contact> selectedContacts = new ArrayList<>();

    public static SelectedContacts getInstance() {
        if (instance == null) {
            instance = new SelectedContacts();
        }

        return instance;
    }

    private SelectedContacts() {

    }

    /**
     * A null argument empties the current list in place, so holders of the old reference see it
     * empty. A non-null list replaces the reference, and lists handed out earlier keep pointing at
     * the old one.
     */
    public void setSelectedContacts(ArrayList<Contact> selectedContacts) {
        if (selectedContacts == null) {
            this.selectedContacts.clear();
            return;
        }
        this.selectedContacts = selectedContacts;
    }

    /**
     * Same null rule as setSelectedContacts: clear in place, or replace the reference.
     */
    public void setSelectedPeople(ArrayList<ContactPeople> selectedPeople) {
        if (selectedPeople == null) {
            this.selectedPeople.clear();
            return;
        }
        this.selectedPeople = selectedPeople;
    }

    public ArrayList<ContactPeople> getSelectedPeople() {
        return selectedPeople;
    }

    /**
     * Returns the stored object, which may be a different instance from the argument with the same
     * id, or null when none is stored.
     */
    public Contact removeContact(Contact contact) {
        Contact c = findContact(contact);
        if (c != null) {
            selectedContacts.remove(c);
        }
        return c;
    }

    /**
     * A department already selected (same id) is not added again.
     */
    public void addContact(Contact contact) {
        Contact c = findContact(contact);
        if (c != null) {
            return;
        }

        selectedContacts.add(contact);
    }

    public ArrayList<Contact> getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * Linear scan using ContactPeople.equals; returns the stored instance, or null when none
     * matches.
     */
    public ContactPeople findPeople(ContactPeople selectedPeople) {
        for (ContactPeople p : this.selectedPeople) {
            if (p.equals(selectedPeople)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Removes the stored match rather than the argument, so the removal works even when the
     * argument is a different but equal object.
     */
    public ContactPeople removePeople(ContactPeople selectedPeople) {
        ContactPeople people = findPeople(selectedPeople);
        if (people != null) {
            this.selectedPeople.remove(people);
        }
        return people;
    }

    /**
     * An equal person already stored means the call does nothing.
     */
    public void addPeople(ContactPeople people) {
        ContactPeople people1 = findPeople(people);
        if (people1 != null) {
            return;
        }
        this.selectedPeople.add(people);
    }



    public Contact findContact(Contact contact) {
        // by id: each load of the tree makes new Contact objects for the same department
        for (Contact c : selectedContacts) {
            if (c.id == contact.id) {
                return c;
            }
        }
        return null;
    }

    public boolean isEnabled() {
        return false;
    }
}
