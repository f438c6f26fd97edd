/*
 * Plain holder for an action string and a map string, exposed through matching getters and
 * setters.
 */
package com.ez08.drupal;

public class EzDrupalCall {

    String ezAction;
    String ezMap;

    public String getEzAction(){
        return ezAction;
    }

    public String getEzMap(){
        return ezMap;
    }

    public void setEzAction(String str){
        ezAction = str;
    }

    public void setEzMap(String str){
        ezMap = str;
    }

    public String getValue(String str){

        return null;
    }
}
