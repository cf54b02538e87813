/*
 * Contract for starting, stopping and restarting a book's page count.
 */
package com.zendanor.ioffline.epubreader.activity;

public interface BookPageCount {

    void startBookPageCount();

    void stopBookPageCount();

    void stopAndStartBookPageCount();

}
