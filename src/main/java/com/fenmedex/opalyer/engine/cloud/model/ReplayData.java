/*
 * Replay steps, stored in saves as the indexed RePlay section.
 */
package com.fenmedex.opalyer.engine.cloud.model;

public class ReplayData {
    public String[] steps;
}
