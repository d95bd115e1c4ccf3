/*
 * Holds one entry for the contact list: display name, department, group letter, picture, short
 * numbers, id and sex, tagged with @TableName naming the table task_contacts_info. Most string
 * fields default to empty, but contact_name, dept and sortLetters stay null until set.
 */
package com.velroto.moa.thirdLib.contact;

import com.velroto.moa.util.db.TableName;

@TableName(name = "task_contacts_info")
public class SortModel {
    private String contact_name;
    private String dept;
    /**
     * Expected to be one of SideBar.letters: "?" marks frequent contacts and "@" service hotlines. The
     * adapter calls equals on it, so it must be set before binding.
     */
    private String sortLetters;
    /**
     * Empty by default, which SortAdapter treats as no picture and skips loading.
     */
    private String picture_url = "";
    private String local_url = "";
    private String contact_shortnumber = "";
    private String user_shortnumber = "";
    private int personnel_id = 0;
    /**
     * SortAdapter shows the boy icon only for "0"; it must not be null because the adapter calls
     * equals on it.
     */
    private String personnel_sex = "";

    public int getPersonnel_id() {
        return personnel_id;
    }

    public void setPersonnel_id(int personnel_id) {
        this.personnel_id = personnel_id;
    }


    public String getPersonnel_sex() {
        return personnel_sex;
    }

    public void setPersonnel_sex(String personnel_sex) {
        this.personnel_sex = personnel_sex;
    }


    public String getUser_shortnumber() {
        return user_shortnumber;
    }

    public void setUser_shortnumber(String user_shortnumber) {
        this.user_shortnumber = user_shortnumber;
    }



    /**
     * The name accessors read and write contact_name; for "@" hotline rows the adapter dials this
     * value.
     */
    public String getName() {
        return contact_name;
    }

    public void setName(String name) {
        this.contact_name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getPicture() {
        return picture_url;
    }

    public void setPicture(String picture_url) {
        this.picture_url = picture_url;
    }


    public String getContact_shortnumber() {
        return contact_shortnumber;
    }

    public void setContact_shortnumber(String contact_shortnumber) {
        this.contact_shortnumber = contact_shortnumber;
    }

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

}
