// Stand-in for Google Play services' Person: the profile fields the app reads.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getBirthday();

    int getGender();

    Name getName();

    interface Name {
        String getMiddleName();
    }
}
