/*
 * Keeps one static entity that setVid replaces with a newly constructed EZDrupalEntity.
 */
package com.ez08.drupal;

public class EzDrupalTaxnomy {

    private static EZDrupalEntity mNode;

    public static void setVid(String vid){

        mNode = new EZDrupalEntity();
    }

    public void getTrems(){

    }
}
