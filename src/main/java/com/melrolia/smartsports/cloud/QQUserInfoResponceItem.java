package com.melrolia.smartsports.cloud;

import java.io.Serializable;

/**
 * The "item" of a QQ user-info reply; nothing reads its content.
 */
public class QQUserInfoResponceItem implements Serializable {
}
