/*
 * Exposes one public static field meant to hold a shared RoleManager.
 */
package com.talvalio.sdk.role;

public final class RoleManager {
  public static RoleManager instance;
}
