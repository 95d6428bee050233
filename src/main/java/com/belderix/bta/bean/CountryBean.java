/*
 * Carries one country record as strings only: no field is checked, parsed or given a default, so
 * each stays null until its setter is called. Getters and setters keep the fields' underscores,
 * e.g. getIso_code for iso_code, so bean-style mapping by property name lines up with the
 * snake_case field names.
 */
package com.belderix.bta.bean;

/**
 * A country/region of the country list: dialling code, ISO and domain codes, and its name in each
 * supported language (pinyin for sorting the Chinese names).
 */
public class CountryBean {
    private String code;
    private String iso_code;
    private String domain_abbreviation;
    private String pinyin;
    private String area_name;
    private String area_english_name;
    private String area_french_name;
    private String area_german_name;
    private String area_japanese_name;
    private String area_korean_name;
    private String area_russian_name;
    /**
     * The Spanish name uses "spain" in its field and accessor names, and callers must use that
     * spelling.
     */
    private String area_spain_name;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getIso_code() { return iso_code; }
    public void setIso_code(String iso_code) { this.iso_code = iso_code; }
    public String getDomain_abbreviation() { return domain_abbreviation; }
    public void setDomain_abbreviation(String domain_abbreviation) { this.domain_abbreviation = domain_abbreviation; }
    public String getPinyin() { return pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }
    public String getArea_name() { return area_name; }
    public void setArea_name(String area_name) { this.area_name = area_name; }
    public String getArea_english_name() { return area_english_name; }
    public void setArea_english_name(String area_english_name) { this.area_english_name = area_english_name; }
    public String getArea_french_name() { return area_french_name; }
    public void setArea_french_name(String area_french_name) { this.area_french_name = area_french_name; }
    public String getArea_german_name() { return area_german_name; }
    public void setArea_german_name(String area_german_name) { this.area_german_name = area_german_name; }
    public String getArea_japanese_name() { return area_japanese_name; }
    public void setArea_japanese_name(String area_japanese_name) { this.area_japanese_name = area_japanese_name; }
    public String getArea_korean_name() { return area_korean_name; }
    public void setArea_korean_name(String area_korean_name) { this.area_korean_name = area_korean_name; }
    public String getArea_russian_name() { return area_russian_name; }
    public void setArea_russian_name(String area_russian_name) { this.area_russian_name = area_russian_name; }
    public String getArea_spain_name() { return area_spain_name; }
    public void setArea_spain_name(String area_spain_name) { this.area_spain_name = area_spain_name; }
}
