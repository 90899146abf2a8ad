/*
 * Checks how the SelectedContacts singleton avoids duplicates and how it removes entries. A person
 * with the same positive id, or with id -1 and the same email in any letter case, is not added
 * twice. A department with the same id is likewise added only once. Lookups and removals with an
 * equal copy hand back the object that was added first. The singleton keeps its state between
 * tests, so each test first clears the list it uses.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectedContactsTest {

    private static ContactPeople people(long id, String email) {
        ContactPeople people = new ContactPeople();
        people.id = id;
        people.email = email;
        people.name = email;
        return people;
    }

    @Test
    public void aPersonIsSelectedOnceAndRemovedThroughAnEqualCopy() {
        SelectedContacts selected = SelectedContacts.getInstance();
        // Passing null is expected to leave an empty selection, which the size checks below rely
        // on.
        selected.setSelectedPeople(null);
        ContactPeople colleague = people(5, "zhang@corp.example");
        ContactPeople outer = people(-1, "Guest@Mail.example");

        selected.addPeople(colleague);
        // Same id 5 with another email counts as the same person and is not added again.
        selected.addPeople(people(5, "other@corp.example"));
        selected.addPeople(outer);
        // Id -1 differs from outer only in the case of its email, so it is a duplicate too and the
        // count stays at 2.
        selected.addPeople(people(-1, "guest@mail.EXAMPLE"));
        assertEquals(2, selected.getSelectedPeople().size());

        // A probe with id 5 and no email removes the first-added colleague object itself, which
        // assertSame proves, leaving outer at index 0.
        assertSame(colleague, selected.removePeople(people(5, null)));
        assertSame(outer, selected.getSelectedPeople().get(0));
        // Removing someone not in the selection returns null and leaves the one remaining person.
        assertEquals(null, selected.removePeople(people(6, "nobody@corp.example")));
        assertEquals(1, selected.getSelectedPeople().size());
    }

    @Test
    public void aDepartmentOfAnotherLoadOfTheTreeIsTheSelectedOne() {
        SelectedContacts selected = SelectedContacts.getInstance();
        selected.setSelectedContacts(null);
        Contact finance = new Contact(21, "财务部");
        selected.addContact(finance);
        selected.addContact(new Contact(22, "产品部"));
        // An equal copy of 财务部 with id 21 is not added a second time, so two departments remain.
        selected.addContact(new Contact(21, "财务部"));
        assertEquals(2, selected.getSelectedContacts().size());
        // findContact and removeContact both return the instance added first, not the probe passed
        // in.
        assertSame(finance, selected.findContact(new Contact(21, "财务部")));
        assertSame(finance, selected.removeContact(new Contact(21, "财务部")));
        assertEquals(1, selected.getSelectedContacts().size());
    }
}
