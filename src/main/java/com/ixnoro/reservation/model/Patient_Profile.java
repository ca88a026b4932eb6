/*
 * Holds a patient's phone number, country and a male flag with preset defaults (an empty number,
 * Singapore and true), so an untouched profile returns no null unless a setter stores one.
 */
package com.ixnoro.reservation.model;

public class Patient_Profile {
  private String tel_no;
  private CodeTables.Country country;
  private boolean male;

  public Patient_Profile() {
      this.tel_no = "";
      this.country = CodeTables.Country.Singapore;
      this.male = true;
  }

  public String getTel_no() {
        return tel_no;
    }

    public void setTel_no(String tel_no) {
        this.tel_no = tel_no;
    }
    
    public CodeTables.Country getCountry() {
        return country;
    }

    public void setCountry(CodeTables.Country country) {
        this.country = country;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }
}
