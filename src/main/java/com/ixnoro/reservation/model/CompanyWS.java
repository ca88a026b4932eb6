/*
 * Holds a company's id and name, both read through getters; nothing in this class assigns them.
 */
package com.ixnoro.reservation.model;

public class CompanyWS {
    private int company_id;
    private String name;

    public CompanyWS() {

    }

    public int getCompany_id() {
        return company_id;
    }

    public String getName() {
        return name;
    }
}
