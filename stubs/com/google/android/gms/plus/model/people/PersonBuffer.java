// Stand-in for Google Play services' PersonBuffer: the people a load returned.
package com.google.android.gms.plus.model.people;

import java.util.List;

/**
 * No release(), unlike Play services' buffers.
 */
public final class PersonBuffer {
    private final List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = people;
    }

    public int getCount() {
        return people.size();
    }

    public Person get(int position) {
        return people.get(position);
    }
}
