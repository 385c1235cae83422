package com.zenravel.argos.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates a API Language supported enumeration.
 */
public class Language implements Serializable {

    public static final Language ENGLISH_LANG = new Language("English","en_US");
    public static final Language SPANISH_LANG = new Language("Español","es_ES");

    public boolean _selected_;
    public String name;
    public String code;


    /**
     * Constructor.
     */
    public Language (String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Obtain the list of supported Languages.
     * @return List of supported Languages.
     */
    public static List<Language> getListLanguages(){
        // A new list is built on each call, but the Language instances are the shared constants,
        // so setting _selected_ on one changes it everywhere.
        List<Language> list = new ArrayList<>();
        list.add(ENGLISH_LANG);
        list.add(SPANISH_LANG);
        return list;
    }

    /**
     * Marks this Language as selected if it has the same code as the given one.
     * @param selectedl Selected Language to compare with.
     */
    public void checkSelectLanguage(Language selectedl){
        // selectedl must be non-null with a non-null code.
        _selected_ = selectedl.code.equals(code);
    }

    /**
     * Obtain the Language enumeration by the specified Language code.
     * @param code {@link String} Language code.
     * @return {@link Language} instance.
     */
    public static Language getLanguageByCode(String code){
        List<Language> list = getListLanguages();
        for (Language l : list) {
            if(l.code.equals(code))
                return l;
        }

        return null;
    }
}
