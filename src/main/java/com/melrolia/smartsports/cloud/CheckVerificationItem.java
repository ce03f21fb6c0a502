package com.melrolia.smartsports.cloud;

import java.io.Serializable;

/**
 * The "item" of a verification reply; nothing reads its content.
 */
public class CheckVerificationItem implements Serializable {
}
