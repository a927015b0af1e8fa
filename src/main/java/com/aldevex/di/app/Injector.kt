/*
 * Declares one injection method per target type; most are overloads of inject, chosen by the
 * argument's compile-time type, and the rest use distinct names.
 */
package com.aldevex.di.app

import com.aldevex.BaseApplication
import com.aldevex.activities.MapActivity
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.contacts.network.ContactsDataSourceFactory
import com.aldevex.contacts.ui.ContactDetailEditFragment
import com.aldevex.contacts.ui.ContactDetailFragment
import com.aldevex.contacts.vm.ContactDetailViewModel
import com.aldevex.contacts.vm.ContactsListViewModel
import com.aldevex.viewmodel.NetworkAwareViewModel

// Members-injection entry points for the listed targets
interface Injector {

  fun inject(viewModel: ActivityFeedViewModel)

  fun inject(contactDetailFragment: ContactDetailFragment)

  fun inject(contactDetailEditFragment: ContactDetailEditFragment)

  fun inject(target: ContactDetailViewModel)

  fun injectContactsDataSourceFactory(target: ContactsDataSourceFactory)

  fun inject(target: ContactsListViewModel)

  /**
   * Its parameter is the base type, so any NetworkAwareViewModel subclass can be passed, though a
   * more specific inject overload wins when the static type matches it.
   */
  fun injectViewModel(target: NetworkAwareViewModel)

  fun injectMapActivity(target: MapActivity)

  fun injectApplication(target: BaseApplication)

}
