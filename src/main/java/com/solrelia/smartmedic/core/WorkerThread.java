/*
 * Declares an abstract Thread subclass that adds no members of its own.
 */
package com.solrelia.smartmedic.core;

public abstract class WorkerThread extends Thread {


}
