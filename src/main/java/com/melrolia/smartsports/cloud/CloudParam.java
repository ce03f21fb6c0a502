package com.melrolia.smartsports.cloud;

/**
 * A request parameter of the coach-plan calls: the same key/value pair as CloudRequestDataItem.
 */
public class CloudParam extends CloudRequestDataItem {
}
