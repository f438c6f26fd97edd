package com.ez08.drupal;

import java.io.Serializable;

/**
 * The description of one field of an entity type.
 */
public class EZDrupalField implements Serializable {
}
