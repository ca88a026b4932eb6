/*
 * Extends Doctor with the detail sections of a profile: education, extra, fellowship, language,
 * sub-specialty and recommendation lists, plus three text fields that each have an Ind
 * counterpart. Each of these starts as an empty list or empty string, so a new instance can be
 * read without null checks until a setter stores null. The inherited Doctor fields keep their own
 * defaults, where places and specialties start null.
 */
package com.ixnoro.reservation.model;

import java.util.ArrayList;
import java.util.List;

public class DoctorWithDetails extends Doctor {
    /**
     * Setters replace these lists with the caller's reference rather than copying into them, and
     * getters hand out the live list, so adding to a returned list changes this object.
     */
    private List<Doctor_Education> educations = new ArrayList<>();
    private List<Doctor_Extra> extras = new ArrayList<>();
    private List<Doctor_Fellowship> fellowships = new ArrayList<>();
    private List<Doctor_Language> languages = new ArrayList<>();
    private List<Doctor_Sub_Specialty> subSpecialties = new ArrayList<>();
    private String professionalStmt = "";
    private String procedureFocus = "";
    private String clinicalFocus = "";
    /**
     * The Ind fields are independent strings with no link to their plain counterparts; setting
     * professionalStmt leaves professionalStmtInd as it was.
     */
    private String professionalStmtInd = "";
    private String procedureFocusInd = "";
    private String clinicalFocusInd = "";
    private List<Doctor_Recommendation> recommendations = new ArrayList<>();

    public DoctorWithDetails() {

    }

    public List<Doctor_Education> getEducations() {
        return educations;
    }

    public void setEducations(List<Doctor_Education> educations) {
        this.educations = educations;
    }

    public List<Doctor_Extra> getExtras() {
        return extras;
    }

    public void setExtras(List<Doctor_Extra> extras) {
        this.extras = extras;
    }

    public List<Doctor_Fellowship> getFellowships() {
        return fellowships;
    }

    public void setFellowships(List<Doctor_Fellowship> fellowships) {
        this.fellowships = fellowships;
    }

    public List<Doctor_Language> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Doctor_Language> languages) {
        this.languages = languages;
    }

    public List<Doctor_Sub_Specialty> getSubSpecialties() {
        return subSpecialties;
    }

    public void setSubSpecialties(List<Doctor_Sub_Specialty> subSpecialties) {
        this.subSpecialties = subSpecialties;
    }

    public String getProfessionalStmt() {
        return professionalStmt;
    }

    public void setProfessionalStmt(String professionalStmt) {
        this.professionalStmt = professionalStmt;
    }

    public String getProcedureFocus() {
        return procedureFocus;
    }

    public void setProcedureFocus(String procedureFocus) {
        this.procedureFocus = procedureFocus;
    }

    public String getClinicalFocus() {
        return clinicalFocus;
    }

    public void setClinicalFocus(String clinicalFocus) {
        this.clinicalFocus = clinicalFocus;
    }

    public String getProfessionalStmtInd() {
        return professionalStmtInd;
    }

    public void setProfessionalStmtInd(String professionalStmtInd) {
        this.professionalStmtInd = professionalStmtInd;
    }

    public String getProcedureFocusInd() {
        return procedureFocusInd;
    }

    public void setProcedureFocusInd(String procedureFocusInd) {
        this.procedureFocusInd = procedureFocusInd;
    }

    public String getClinicalFocusInd() {
        return clinicalFocusInd;
    }

    public void setClinicalFocusInd(String clinicalFocusInd) {
        this.clinicalFocusInd = clinicalFocusInd;
    }

    public List<Doctor_Recommendation> getRecommendations() {
        return recommendations;
    }

    /**
     * Passing null here makes getRecommendations return null, undoing the empty default.
     */
    public void setRecommendations(List<Doctor_Recommendation> recommendations) {
        this.recommendations = recommendations;
    }
}
