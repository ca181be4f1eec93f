/*
 * Holds one immutable row for MainListAdapter: a key title and its stored value.
 */
package com.m3.keytoolsl10;

class KeyListModel {
    private String title;
    private String value;

    String getTitle(){
        return this.title;
    }
    String getValue(){
        return this.value;
    }

    KeyListModel(String title, String value){
        this.title = title;
        this.value = value;
    }
}
