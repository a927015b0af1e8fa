/*
 * Hands dependencies to view models, fragments, a data source factory and MapActivity when each
 * calls the matching inject method. Every GraphQL user gets the client read from the application
 * at the time of injection, either through a field or through a member injector. Network-aware
 * view models and MapActivity share one NetworkModule that is built lazily. Each injected
 * NetworkAwareViewModel also gets its own new ConnectionStatusLD.
 */
package com.aldevex.di.app

import com.aldevex.BaseApplication
import com.aldevex.activities.MapActivity
import com.aldevex.activities.MapControllerBinder
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.contacts.network.ContactsDataSourceFactory
import com.aldevex.contacts.network.ContactsDataSourceInjector
import com.aldevex.contacts.ui.ContactDetailEditFragment
import com.aldevex.contacts.ui.ContactDetailEditFragmentInjector
import com.aldevex.contacts.ui.ContactDetailFragment
import com.aldevex.contacts.ui.ContactDetailFragmentInjector
import com.aldevex.contacts.vm.ContactDetailViewModel
import com.aldevex.contacts.vm.ContactDetailViewModelInjector
import com.aldevex.contacts.vm.ContactsListViewModel
import com.aldevex.contacts.vm.ContactsListViewModelInjector
import com.aldevex.di.network.NetworkModule
import com.aldevex.livedata.ConnectionStatusLD
import com.aldevex.viewmodel.NetworkAwareViewModel

/**
 * The app's [Injector]: one network module (the review and feed APIs) and the application's
 * GraphQL client, handed to each target through its member injector.
 */
class AppComponent(private val application: BaseApplication) : Injector {

    /**
     * Built on first use, so it talks to the servers set at that time.
     */
    private val networkModule: NetworkModule by lazy {
        // Kotlin's default lazy is synchronized, so the module is built only once even if two
        // targets are injected at the same time. The main API uses the client from createApiClient
        // and the feed API uses the one from createAuthClient, each behind its own Retrofit.
        NetworkModule().run {
            withServices(createApi(createRetrofit(createApiClient())), createFeedApi(createRetrofit(createAuthClient())))
        }
    }

    override fun inject(viewModel: ActivityFeedViewModel) {
        viewModel.client = application.apolloClient
    }

    override fun inject(contactDetailFragment: ContactDetailFragment) {
        ContactDetailFragmentInjector.injectApolloClient(contactDetailFragment, application.apolloClient)
    }

    override fun inject(contactDetailEditFragment: ContactDetailEditFragment) {
        ContactDetailEditFragmentInjector.injectApolloClient(contactDetailEditFragment, application.apolloClient)
    }

    override fun inject(target: ContactDetailViewModel) {
        ContactDetailViewModelInjector.setClient(target, application.apolloClient)
    }

    override fun injectContactsDataSourceFactory(target: ContactsDataSourceFactory) {
        ContactsDataSourceInjector.injectApolloClient(target, application.apolloClient)
    }

    override fun inject(target: ContactsListViewModel) {
        ContactsListViewModelInjector.setClient(target, application.apolloClient)
    }

    override fun injectViewModel(target: NetworkAwareViewModel) {
        target.networkService = networkModule
        // A new connection-status LiveData for each view model, built on the application rather
        // than on an activity.
        target.connectionStatus = ConnectionStatusLD(application)
    }

    /**
     * MapActivity's dataStore, through its member injector (MapControllerBinder). The application
     * declares no injected members.
     */
    override fun injectMapActivity(target: MapActivity) {
        MapControllerBinder.bindController(target, networkModule)
    }

    override fun injectApplication(target: BaseApplication) {}
}
