/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

/**
 * The mailbox of a dual-interface tag: messages between the RF side and the host side.
 */
public interface FastTransferModeInterface {
    byte writeMailboxMessage(byte[] data) throws STException;

    byte writeMailboxMessage(int length, byte[] data) throws STException;

    byte writeMailboxMessage(int length, byte[] data, byte flags) throws STException;

    byte[] readMailboxMessage(int startAddress, int nbByte) throws STException;

    byte[] readMailboxMessage(int startAddress, int nbByte, byte flags) throws STException;

    int readMailboxMessageLength() throws STException;

    byte fastWriteMailboxMessage(byte[] data) throws STException;

    byte fastWriteMailboxMessage(int length, byte[] data) throws STException;

    byte fastWriteMailboxMessage(int length, byte[] data, byte flags) throws STException;

    byte[] fastReadMailboxMessage(int startAddress, int nbByte) throws STException;

    byte[] fastReadMailboxMessage(int startAddress, int nbByte, byte flags) throws STException;

    int fastReadMailboxMessageLength() throws STException;
}
