/*
 * Message object with no fields; only its type carries information.
 */
package io.zaltelor.zaltelor.event;

public class DBCommunicationFailed {
    public DBCommunicationFailed ( ) {

    }

}
