/*
 * Empty Dagger module whose only effect is to include InternalKossoLibBinding's bindings wherever
 * this module is installed.
 */
package eu.lanmetix.kossolib.di;

@dagger.Module(includes = {InternalKossoLibBinding.class})
public final class HiltWrapper_InternalKossoLibBinding {
}
