/*
 * Defines the Hilt component tree for MainApplication as nested Dagger components, plus the
 * modules that link each parent to its children. SingletonC is the root and installs the builder
 * modules for ActivityRetainedC and ServiceC. ActivityRetainedC exposes ActivityC and ViewModelC,
 * ActivityC exposes FragmentC and ViewC, and FragmentC exposes ViewWithFragmentC. Each child is
 * created through its nested Builder, which a builder module binds to the matching Hilt builder
 * interface so Hilt's component managers can ask for the generic type. Bindings flow downward
 * only: a child sees its parents' bindings, never the reverse.
 */
package eu.lanmetix.missionplanner;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import eu.lanmetix.coreapp.core.di.CoroutinesModule;
import eu.lanmetix.coreapp.core.di.SharedAppModule;
import eu.lanmetix.filesystemlibrary.business.impl.di.BusinessModule;
import eu.lanmetix.filesystemlibrary.communication.impl.di.CommunicationModule;
import eu.lanmetix.filesystemlibrary.communication.impl.di.ServiceModule;
import eu.lanmetix.filesystemlibrary.di.LibraryModule;
import eu.lanmetix.kossolib.di.ExternalKossoLibBindingModule;
import eu.lanmetix.kossolib.di.HiltWrapper_InternalKossoLibBinding;
import eu.lanmetix.kossolib.domain.broadcast.ForcedLogoutBroadcastReceiver_GeneratedInjector;

import javax.inject.Singleton;

/**
 * A namespace for the nested component types only; it holds no state.
 */
public final class MainApplication_HiltComponents {
  /**
   * Private so the holder is never instantiated.
   */
  private MainApplication_HiltComponents() {
  }

  /**
   * Leaf of the tree with no modules of its own, reached only through
   * ViewWithFragmentCBuilderModule, which FragmentC installs. Its views therefore see fragment,
   * activity, retained and application bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
      @Subcomponent.Builder
      interface Builder extends ViewWithFragmentComponentBuilder {
      }
  }

  /**
   * Child of ActivityC via FragmentCBuilderModule. Installing ViewWithFragmentCBuilderModule is
   * what lets views attached to a fragment get their own component, and its entry-point interfaces
   * let Hilt fetch the default view-model factories and that builder.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
      @Subcomponent.Builder
      interface Builder extends FragmentComponentBuilder {
      }
  }

  /**
   * Child of ActivityC via ViewCBuilderModule, for views tied only to an activity, so no fragment
   * bindings are visible here.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
      @Subcomponent.Builder
      interface Builder extends ViewComponentBuilder {
      }
  }

  /**
   * Child of ActivityRetainedC via ViewModelCBuilderModule, so view models draw on the retained
   * component's bindings rather than a single activity's. The installed module and the factories
   * entry point hand the view-model bindings to HiltViewModelFactory.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
      @Subcomponent.Builder
      interface Builder extends ViewModelComponentBuilder {
      }
  }

  /**
   * Child of ActivityRetainedC. Its two builder modules make it the parent of both FragmentC and
   * ViewC, and its entry points let Hilt's managers obtain those builders and the view-model
   * factories from an activity.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
      @Subcomponent.Builder
      interface Builder extends ActivityComponentBuilder {
      }
  }

  @ActivityRetainedScoped
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
      @Subcomponent.Builder
      interface Builder extends ActivityRetainedComponentBuilder {
      }
  }

  /**
   * Child of SingletonC via ServiceCBuilderModule, so services get application bindings but
   * nothing from the activity branch.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
      @Subcomponent.Builder
      interface Builder extends ServiceComponentBuilder {
      }
  }

  /**
   * The two CoroutinesModule entries and the two SharedAppModule entries come from different
   * packages, hence the fully qualified names. If both modules of a pair provided the same type
   * and qualifier, Dagger would reject this graph as a duplicate binding. Implementing the two
   * GeneratedInjector interfaces gives this root the injection methods for the application and for
   * the forced-logout receiver.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          BusinessModule.class,
          CommunicationModule.class,
          CoroutinesModule.class,
          eu.lanmetix.filesystemlibrary.shared.core.di.CoroutinesModule.class,
          ExternalKossoLibBindingModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_InternalKossoLibBinding.class,
          HiltWrapper_WorkerFactoryModule.class,
          LibraryModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          ServiceModule.class,
          SharedAppModule.class,
          eu.lanmetix.filesystemlibrary.shared.core.di.SharedAppModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements MainApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent, ForcedLogoutBroadcastReceiver_GeneratedInjector {
  }

  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Aliases the concrete builder to Hilt's generic builder type without creating a new object.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Installed only in SingletonC, so this is the single route from the root into the activity
     * branch.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Installed in SingletonC next to the retained builder, which makes services siblings of the
     * activity branch.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
