/*
 * Declares the Room schema, two entities at version 1 with no exported schema, and the two DAO
 * getters through which ContactDatabaseManager writes updates and other code queries the book.
 */
package com.quaneno.oa.biz.oa.biz.contact.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;

/**
 * The offline address book: organizations and users. Its implementation is the hand-written
 * ContactDataBase_Impl, so a column change must be made there too, with a version bump.
 */
@Database(entities = {Contact.class, ContactPeople.class}, version = 1, exportSchema = false)
public abstract class ContactDataBase extends RoomDatabase {
    public abstract ContactDao getOrganizationDao();

    public abstract ContactPeopleDao getContactPeopleDao();
}
