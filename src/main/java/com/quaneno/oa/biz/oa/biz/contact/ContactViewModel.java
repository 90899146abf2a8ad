/*
 * Loads contact directory data for the contact screens and publishes it through public LiveData
 * fields; most public loaders post status 15 first, then 16 on success or 17 with code and message
 * on failure. Department nodes and the current user's department path are read from the local
 * contact database on a new background thread when ContactDatabaseManager reports it ready. They
 * fall back to AddressBookApi when it is not ready or when the local read throws. Shared helpers
 * filter out excluded branches, move a tech node to second place, and copy department and
 * selection state onto each person, swapping in the instance held by SelectedContacts. Every
 * publish uses postValue, so it works from worker threads.
 */
package com.quaneno.oa.biz.oa.biz.contact;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.AddressBookApi;
import com.quaneno.oa.biz.oa.api.SearchApi;
import com.quaneno.oa.biz.oa.api.bean.ValueLists;
import com.quaneno.oa.biz.oa.biz.contact.database.ContactDataBase;
import com.quaneno.oa.biz.oa.biz.contact.database.ContactDatabaseManager;
import com.quaneno.oa.biz.oa.biz.contact.select.SelectedContacts;
import com.quaneno.oa.biz.oa.biz.home.HomeThemeManager;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.CompanyPosition;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.api.bean.UserInfo;
import com.quaneno.oa.lib.common.config.AppConfig;
import com.quaneno.oa.lib.common.framework.BaseViewModel;
import com.quaneno.oa.lib.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactViewModel extends BaseViewModel {

    /**
     * Department node with its child organizations and, when requested, its people; filled by both
     * the local and remote department loaders.
     */
    public MutableLiveData<Contact> contactLiveData=new MutableLiveData<>();

    /**
     * Departments ordered from the top down to the current user's main department.
     */
    public MutableLiveData<ArrayList<Contact>> depListLiveData=new MutableLiveData<>();

    /**
     * Shared by loadPeople and loadPersonDetail, so observers see whichever request finished last.
     */
    public MutableLiveData<ContactPeople> peopleLiveData=new MutableLiveData<>();

    public MutableLiveData<PageWrapper<ContactPeople>> pageLiveData=new MutableLiveData<>();
    /**
     * Recent contacts with company entries removed and selection state merged in.
     */
    public MutableLiveData<List<ContactPeople>> peopleListLiveData=new MutableLiveData<>();

    public void loadPeople(String email){
        postStatus(15);
        AddressBookApi.getInstance().getContactByEmail(email, new JsonResponseCallback<DefaultResponse<ContactPeople>, ContactPeople>() {
            @Override
            public void onSuccess(ContactPeople contactPeople) {
                postStatus(16);
                peopleLiveData.postValue(contactPeople);
            }

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17,code,message);
            }
        });
    }
    /**
     * Publishes one department node to contactLiveData. needPeople decides whether the local path
     * also loads the department's people and how a theme config picks the children; the remote
     * path ignores it.
     */
    public void loadDepartment(String depName,long id,boolean needPeople){
        postStatus(15);

        if(ContactDatabaseManager.getInstance().isDatabaseReady()){
            // Database queries run on a new thread. Any exception there is logged and switches to
            // the remote request, so the screen still gets a result.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        loadDepartmentLocal(id,depName,needPeople);
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                        loadDepartmentRemote(id,depName);
                    }
                }
            }).start();
        }else{
            loadDepartmentRemote(id,depName);
        }

    }
    public void loadAllPeople(){
        loadPeopleRemote();
    }


    private void loadPeopleRemote(){
        AddressBookApi.getInstance().getRecentContacts(new JsonResponseCallback<DefaultResponse<List<ContactPeople>>, List<ContactPeople>>() {
            @Override
            public void onSuccess(List<ContactPeople> contactPeople) {
                postStatus(16);
                if(contactPeople!=null){
                    // Walks from the end, so removing or replacing the entry at index i leaves the
                    // indices still to visit, all below i, unchanged.
                    for(int i=contactPeople.size()-1;i>=0;i--){
                        ContactPeople people=contactPeople.get(i);
                        if(people.isCompany){
                            contactPeople.remove(people);
                            continue;
                        }
                        people.initMainPosition();

                        // A person already selected is replaced at the same index by the selected
                        // instance, after that instance takes the fresh email, id, position,
                        // department and headUrl. The list and the selection then share one
                        // object, with isSelected set on both.
                        if(SelectedContacts.getInstance().getSelectedPeople().size()>0){
                            ContactPeople peopleTemp = SelectedContacts.getInstance().findPeople(people);
                            if (peopleTemp != null) {
                                people.isSelected = true;
                                peopleTemp.isSelected = true;
                                peopleTemp.email = people.email;
                                peopleTemp.id = people.id;
                                peopleTemp.mainPosition = people.mainPosition;
                                peopleTemp.department = people.department;
                                peopleTemp.headUrl = people.headUrl;
                                contactPeople.remove(people);
                                contactPeople.add(i, peopleTemp);
                            }
                        }

                    }
                }
                peopleListLiveData.postValue(contactPeople);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }
    /**
     * Builds the department node from the database. With a theme selected, needPeople queries the
     * direct children of id, and otherwise the organizations matched by the theme's names as
     * paths. Without a theme it always queries the direct children. Theme ids then remove excluded
     * branches, and for the holding node the tech node is moved up.
     */
    private void loadDepartmentLocal(long id,String depName,boolean needPeople){

        ContactDataBase db=ContactDatabaseManager.getInstance().getDatabase();
        ValueLists list=HomeThemeManager.getInstance().getConfig();
        boolean themeSelected=false;
        // A theme counts as selected only when its names list is non-empty; ids alone do not
        // select it.
        if(list!=null && list.names!=null && list.names.size()>0){
            themeSelected=true;
        }
        List<Contact> contactList;
        if(themeSelected){
            if(needPeople){
                contactList=db.getOrganizationDao().findByParentId(id);
            }else{
                contactList=db.getOrganizationDao().findByPaths(list.names);
            }

        }else{
            contactList= db.getOrganizationDao().findByParentId(id);
        }
        // Exclusion by ids runs whenever ids are present, even without names.
        if(list!=null && list.ids!=null && list.ids.size()>0){
          removeExcludedContacts(contactList,list.ids);
        }

        applyDefaultPromotion(id,contactList);
        List<ContactPeople> contacts=null;
        // People are loaded only when needPeople is set; otherwise contact.contacts stays null.
        if(needPeople) {
            contacts = ContactDatabaseManager.getInstance().getDatabase().getContactPeopleDao().findUsersByDepartment(String.valueOf(id));
            if(contacts!=null){
                // Each person gets the same CompanyPosition, which carries only the department
                // name; that name also becomes their department string.
                CompanyPosition position = new CompanyPosition();
                position.depName = depName;
                applyMainPosition(contacts,position);
            }
        }
        Contact contact=new Contact();
        contact.name=depName;
        contact.id=id;
        contact.contacts=contacts;
        contact.organizations=contactList;


        postStatus(16);
        contactLiveData.postValue(contact);
    }

    /**
     * Removes, back to front, every contact whose pipe-delimited path contains an excluded id as a
     * whole segment. For example, with excludeIds [5], path "|1|5|9|" contains "|5|" and is
     * removed, while "|1|59|" does not and is kept. Contacts with a null path are kept.
     * contactList must be non-null.
     */
    private void removeExcludedContacts(List<Contact> contactList,List<Long> excludeIds){
        if (contactList.size() > 0) {
            for (int i = contactList.size() - 1; i >= 0; i--) {
                Contact c = contactList.get(i);
                for (Long id : excludeIds) {
                    if (c.path != null && c.path.contains("|" + id + "|")) {
                        contactList.remove(i);
                        // Stops after the first matching id, so the same index is never removed
                        // twice.
                        break;
                    }
                }
            }
        }
    }
    /**
     * Remote fallback. It overwrites the node's name and id with the requested ones and stamps
     * each returned person with the department name. It then posts status 16 and the node, which
     * may be null.
     */
    private void loadDepartmentRemote(long id,String depName){
        AddressBookApi.getInstance().getOrganizationNode(id, new JsonResponseCallback<DefaultResponse<Contact>, Contact>() {
            @Override
            public void onSuccess(Contact contact) {
                if(contact!=null){
                    contact.name=depName;
                    contact.id=id;
                    if (contact!=null && contact.contacts!=null ) {
                        CompanyPosition position = new CompanyPosition();
                        position.depName = depName;
                        applyMainPosition(contact.contacts,position);
                    }
                }
                postStatus(16);
                contactLiveData.postValue(contact);
            }

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17,code,message);
            }
        });
    }
    /**
     * Publishes the department chain to depListLiveData without any status posts. An exception
     * during the local walk, such as Long.parseLong failing on a non-numeric parentId, switches to
     * the remote call.
     */
    public void loadCurrentPath(){

        if(ContactDatabaseManager.getInstance().isDatabaseReady()){
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        loadCachedDepPath();
                    } catch (Exception e) {
                        fetchRemoteDepartments();
                    }
                }
            }).start();
        }else{
            fetchRemoteDepartments();
        }

    }
    /**
     * Returns without posting when no user is cached, or when the user is missing from the
     * database or has no main department, so depListLiveData keeps its previous value.
     */
    private void loadCachedDepPath(){
        UserInfo info=UserCache.getInstance().getUserInfo();
        if(info==null){
            return;
        }
        ContactDataBase db=ContactDatabaseManager.getInstance().getDatabase();
        String id=info.id;
        ContactPeople people=ContactDatabaseManager.getInstance().getDatabase().getContactPeopleDao().findUserById(id);
        if(people==null || people.mainDep==0){

        }else{
            ArrayList<Contact> list=new ArrayList<>();
            Contact contact;
            long parentId=people.mainDep;
            ValueLists valueLists=HomeThemeManager.getInstance().getConfig();
            boolean themeSeleced=false;
            if(valueLists!=null && valueLists.names!=null&&valueLists.names.size()>0){
                themeSeleced=true;
            }
            // 自所在部门向上逐级查找上级部门，构造部门路径
            do{
                contact=db.getOrganizationDao().findById(parentId);
                if(contact!=null){
                    if("-2".equals(contact.getParentId())){
                        break;
                    }
                    parentId=Long.parseLong(contact.parentId);
                    list.add(0,contact);
                    if(themeSeleced&&(ContactHelper.getTechId().longValue()==contact.getId())){
                        break;
                    }
                }else{
                    break;
                }

            }while(contact!=null);
            // A walk that adds nothing posts nothing.
            if(list.size()>0){
                depListLiveData.postValue(list);
            }

        }

    }


    private void fetchRemoteDepartments(){
        AddressBookApi.getInstance().getMyDepartment(new JsonResponseCallback<DefaultResponse<ArrayList<Contact>>, ArrayList<Contact>>() {
            @Override
            public void onSuccess(ArrayList<Contact> contacts) {
                // The server's list is posted as received, with no status posts.
                depListLiveData.postValue(contacts);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Moves the contact with the given id to index 1, searching from the end and stopping at the
     * first match; lists with fewer than two entries are left alone. For example, ids [1, 2, 3]
     * with id 3 gives [1, 3, 2]. A match at index 0 also moves to index 1.
     */
    private void promoteContact(long id,List<Contact> contacts){
        if (contacts != null && contacts.size() > 1) {
            for (int i = contacts.size() - 1; i >= 0; i--) {
                if (contacts.get(i).id == id) {
                    Contact contact=contacts.get(i);
                    contacts.remove(i);
                    contacts.add(1, contact);
                    break;
                }
            }
        }
    }
    /**
     * Env type 0 (production, as ServerUrls reads it) uses the production ids and any other value
     * the test ids, promoting the tech node under the holding node.
     */
    private void applyDefaultPromotion(long id,List<Contact> contacts){
        // Only the holding node of the current environment is reordered; every other department
        // keeps its database order.
        if(AppConfig.getInstance().getEnvType()!=0&&id==ContactHelper.holdingIdTest){
            promoteContact(ContactHelper.techIdTest,contacts);
        }else if(AppConfig.getInstance().getEnvType()==0&&id==ContactHelper.holdingIdProd){
            promoteContact(ContactHelper.techIdProd,contacts);
        }
    }

    public void loadPersonDetail(String id){
        postStatus(15);
        AddressBookApi.getInstance().getContactDetail(id, new JsonResponseCallback<DefaultResponse<ContactPeople>, ContactPeople>() {
            @Override
            public void onSuccess(ContactPeople contactPeople) {
                postStatus(16);
                peopleLiveData.postValue(contactPeople);

            }

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17,code,message);
            }
        });

    }

    public void loadPeoplePage(String keyword,int page){
        postStatus(15);
        SearchApi api=new SearchApi();
        // Requests a fixed page size of 20, and passes page straight through to SearchApi.
        api.searchAddressBook(page, 20, keyword, new JsonResponseCallback<DefaultResponse<PageWrapper<ContactPeople>>, PageWrapper<ContactPeople>>() {
            @Override
            public void onSuccess(PageWrapper<ContactPeople> page) {
                postStatus(16);
                if(page!=null && page.data!=null){
                    for(ContactPeople people:page.data){
                       people.initMainPosition();
                    }
                    // A null position leaves each person's position and department as
                    // initMainPosition set them, so only selection merging runs.
                    applyMainPosition(page.data,null);

                }

                pageLiveData.postValue(page);
            }

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17,code,message);
            }
        });
    }
    /**
     * Goes back to front through the people. With a position, each person gets it and its depName
     * as their department; with null, only selection merging runs. A person found in
     * SelectedContacts is marked selected. The selected instance takes their email, id, position
     * and headUrl, plus the department when a position is given, and replaces them at index i so
     * that observers and the selection share one object.
     */
    private void applyMainPosition(List<ContactPeople> contactPeople,CompanyPosition position){
        ContactPeople people;
        for(int i=contactPeople.size()-1;i>=0;i--){
            people=contactPeople.get(i);
            if(position!=null){
                people.mainPosition=position;
                people.department=position.depName;
            }


            if(SelectedContacts.getInstance().getSelectedPeople().size()>0){
                ContactPeople peopleTemp = SelectedContacts.getInstance().findPeople(people);
                if (peopleTemp != null) {
                    people.isSelected = true;
                    peopleTemp.isSelected = true;
                    peopleTemp.email = people.email;
                    peopleTemp.id = people.id;
                    peopleTemp.mainPosition = people.mainPosition;
                    peopleTemp.headUrl = people.headUrl;
                    if(position!=null){
                        peopleTemp.department=position.depName;
                    }
                    contactPeople.remove(people);
                    contactPeople.add(i, peopleTemp);
                }
            }
        }

    }

}
