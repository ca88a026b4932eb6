/*
 * Wraps one CodeTables.Language value that starts as English rather than null, so getLanguage
 * returns English until setLanguage changes it.
 */
package com.ixnoro.reservation.model;

public class Doctor_Language {
    private CodeTables.Language language;

    public Doctor_Language() {
        this.language = CodeTables.Language.English;
    }

    public CodeTables.Language getLanguage() {
        return language;
    }

    public void setLanguage(CodeTables.Language language) {
        this.language = language;
    }
}
