/*
 * greenDAO entity for the local profile row. Its fields map one to one onto the USER_PROFILE
 * columns that UserProfileDao binds and reads, and the constructor order matches those column
 * offsets.
 */
package com.calnolor.framework.core.business.database;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The signed-in user's profile as kept on the device (table USER_PROFILE); the screens look it up
 * by mobile_phone, which holds the signed-in user id. "0" in email or address means unset.
 */
@Entity(nameInDb = "USER_PROFILE")
public class UserProfile {

    /**
     * Null before insert, which lets SQLite assign the row id. UserProfileDao.updateKeyAfterInsert
     * then writes that id back into this field.
     */
    @Id
    private Long id;
    private String name;
    private String avatar;
    /** "1" male, anything else female. */
    private String gender;
    /**
     * Filter on this column in queries with UserProfileDao.Properties.Mobile_phone.
     */
    private String mobile_phone;
    private String address;
    /**
     * Null means the column was NULL, while "0" means unset by the class rule. Code reading this
     * field may need to treat both as empty.
     */
    private String email;
    private String token;

    /**
     * Argument order is id, name, avatar, gender, mobile_phone, address, email, token. That is the
     * column order 0 to 7 that readEntity passes in, so reordering parameters silently swaps
     * fields.
     */
    public UserProfile(Long id, String name, String avatar, String gender, String mobile_phone,
                       String address, String email, String token) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.gender = gender;
        this.mobile_phone = mobile_phone;
        this.address = address;
        this.email = email;
        this.token = token;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
