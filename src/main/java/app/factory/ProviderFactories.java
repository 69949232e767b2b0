/*
 * Static entry points that forward a Creator, optionally with a Scope, to ProviderFactoriesImpl to
 * obtain a Factory.
 */
package app.factory;

import app.function.Creator;

public final class ProviderFactories extends BaseProviderFactories {

  public static Factory createWithConfig(Scope scope, Creator instance) {
    return ProviderFactoriesImpl.createScoped(scope, instance);
  }

  public static Factory create(Creator instance) {
    return ProviderFactoriesImpl.create(instance);
  }
}
