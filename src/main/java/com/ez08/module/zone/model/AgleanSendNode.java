package com.ez08.module.zone.model;

/**
 * Asks the send service to resend the node whose upload failed. Carries no data.
 */
public class AgleanSendNode {
}
