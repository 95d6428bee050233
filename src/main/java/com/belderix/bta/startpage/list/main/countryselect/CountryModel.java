/*
 * Holds one country entry: domain abbreviation, area code, country name, the NameSort and
 * ComparatorFiled strings, and whether the entry is currently selected. It is a plain mutable bean
 * with one getter and one setter per field and no other logic.
 */
package com.belderix.bta.startpage.list.main.countryselect;

/**
 * Des：国家信息
 * <p>
 */
public class CountryModel {

    private  String DomainAbbreviation;
    private  String AreaCode;
    private  String CountryName;
    private  String NameSort;
    private String ComparatorFiled;
    private boolean isSelected;


    public String getDomainAbbreviation() {
        return DomainAbbreviation;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        DomainAbbreviation = domainAbbreviation;
    }

    public String getAreaCode() {
        return AreaCode;
    }

    public void setAreaCode(String areaCode) {
        AreaCode = areaCode;
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getNameSort() {
        return NameSort;
    }

    public void setNameSort(String nameSort) {
        NameSort = nameSort;
    }

    public String getComparatorFiled() {
        return ComparatorFiled;
    }

    public void setComparatorFiled(String comparatorFiled) {
        ComparatorFiled = comparatorFiled;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The isSelected/setSelected pair follows the JavaBeans boolean naming, so it exposes one
     * property named selected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
