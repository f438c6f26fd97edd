package com.ez08.module.chat.bean;

/**
 * Posted by the media tabs after the selected items were deleted, so MediaActivity leaves the
 * selection state. Carries no data.
 */
public class DeleteSucEvent {
}
