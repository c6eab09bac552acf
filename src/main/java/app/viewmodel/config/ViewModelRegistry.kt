package app.viewmodel.config

import app.repository.FeedbackRepository
import app.repository.MainRepository
import app.repository.RemoteDataSource
import com.xt.callshow.excellentcolor.vm.FeedbackViewModel
import com.xt.callshow.excellentcolor.vm.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * get() resolves each constructor argument from any loaded module, so these view models depend on
 * repositoryModule being loaded too.
 */
val viewModelModule = module {
    viewModel<FeedbackViewModel> { FeedbackViewModel(get()) }
    viewModel<MainViewModel> { MainViewModel(get()) }
}

val repositoryModule = module {
    // One RemoteDataSource per Koin container, shared by both repositories.
    single<RemoteDataSource> { RemoteDataSource() }
    single<FeedbackRepository> { FeedbackRepository(get()) }
    single<MainRepository> { MainRepository(get()) }
}

/**
 * Loading this list loads both modules together.
 */
val configs = listOf<Module>(viewModelModule, repositoryModule)
