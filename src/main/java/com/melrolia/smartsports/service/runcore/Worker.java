/*
 * Empty base class that PhoneSensorWorker and PkWorker extend.
 */
package com.melrolia.smartsports.service.runcore;

public class Worker {
}
