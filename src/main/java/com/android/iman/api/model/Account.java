/*
 * Holds one account as the server describes it, filled by Gson from the JSON answer, as
 * RESTService does when it stores AppConfig.account. Gson matches JSON keys to the field names, so
 * renaming a field changes which key it reads. Being Serializable, the whole account, with its
 * photos and age range, can travel in an Intent or Bundle.
 */
package com.android.iman.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user account: profile, photos, search filters (lookingGenre, lookingAge, distance in km) and
 * chat id. birthday is "dd/MM/yyyy"; lastConnection is in hours.
 */
public class Account implements Serializable {
    /**
     * A fixed id keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Age range the account searches for.
     */
    public static class LookingAge implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Bounds of the searched age range, as sent by the server; nothing here checks that ageMin
         * is not above ageMax.
         */
        private int ageMin;
        private int ageMax;

        public int getAgeMin() {
            return ageMin;
        }

        public int getAgeMax() {
            return ageMax;
        }
    }

    private String id;
    private String email;
    private String password;
    private String fbId;
    private String name;
    private String description;
    private String birthday;
    /**
     * Taken from the server as given, not computed here from birthday.
     */
    private int age;
    private String genre;
    private String phone;
    private String chatId;
    /**
     * Null when the JSON has no photos key, since Gson leaves missing fields at their defaults.
     */
    private List<Photo> photos;
    private String lookingGenre;
    private LookingAge lookingAge;
    private int distance;
    private int lastConnection;
    private boolean realCoordinates;
    private String score;
    /**
     * Counts sent by the server; nothing in this class lowers them.
     */
    private int birthdayLeftChanges;
    private int genreLeftChanges;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getFbId() {
        return fbId;
    }

    public String getName() {
        return name;
    }

    /**
     * Only name and description can be changed in place; every other field keeps what was
     * deserialized.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getAge() {
        return age;
    }

    public String getGenre() {
        return genre;
    }

    public String getPhone() {
        return phone;
    }

    public String getChatId() {
        return chatId;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getLookingGenre() {
        return lookingGenre;
    }

    public LookingAge getLookingAge() {
        return lookingAge;
    }

    public int getDistance() {
        return distance;
    }

    public int getLastConnection() {
        return lastConnection;
    }

    public boolean getRealCoordinates() {
        return realCoordinates;
    }

    public String getScore() {
        return score;
    }

    public int getBirthdayLeftChanges() {
        return birthdayLeftChanges;
    }

    public int getGenreLeftChanges() {
        return genreLeftChanges;
    }
}
