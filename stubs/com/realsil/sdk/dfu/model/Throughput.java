/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.model) Throughput: transfer speed figures.
 */
package com.realsil.sdk.dfu.model;

public class Throughput {
}
