/*
 * An empty model type with no fields or methods.
 */
package com.telredex.model;

public class ResellerProfile {
}
