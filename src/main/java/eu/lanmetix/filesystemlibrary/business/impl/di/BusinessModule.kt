/*
 * Dagger module that maps each public or domain interface to its implementation with @Binds.
 * Requesting DownloadsManager, FilesManager, EnvironmentState, EnvironmentRepository,
 * FileOpenersDataSource or FileOpenersRepository yields the bound class. The chains run from
 * LocalEnvironmentState to PreferenceEnvironmentRepository, and from LocalFileOpenersRepository to
 * LocalFileOpenersDataSource. @Binds adds no scope of its own, so a binding is shared only when
 * its implementation is scoped. Each bound class needs an @Inject constructor so Dagger can build
 * it.
 */
package eu.lanmetix.filesystemlibrary.business.impl.di

import dagger.Binds
import dagger.Module

import eu.lanmetix.filesystemlibrary.business.api.DownloadsManager
import eu.lanmetix.filesystemlibrary.business.api.EnvironmentState
import eu.lanmetix.filesystemlibrary.business.api.FilesManager
import eu.lanmetix.filesystemlibrary.business.impl.DownloadsManagerImpl
import eu.lanmetix.filesystemlibrary.business.impl.ProviderFilesManager
import eu.lanmetix.filesystemlibrary.business.impl.data.datasource.FileOpenersDataSource
import eu.lanmetix.filesystemlibrary.business.impl.data.datasource.LocalFileOpenersDataSource
import eu.lanmetix.filesystemlibrary.business.impl.data.repository.LocalFileOpenersRepository
import eu.lanmetix.filesystemlibrary.business.impl.data.repository.PreferenceEnvironmentRepository
import eu.lanmetix.filesystemlibrary.business.impl.domain.EnvironmentRepository
import eu.lanmetix.filesystemlibrary.business.impl.domain.FileOpenersRepository
import eu.lanmetix.filesystemlibrary.business.impl.presentation.LocalEnvironmentState

@Module
abstract class BusinessModule {

    @Binds
    abstract fun bindDownloadsManager(downloadsManager: DownloadsManagerImpl): DownloadsManager

    @Binds
    abstract fun bindFilesManager(filesManager: ProviderFilesManager): FilesManager

    @Binds
    abstract fun bindEnvironmentState(environmentState: LocalEnvironmentState): EnvironmentState

    @Binds
    abstract fun bindEnvironmentRepository(environmentRepository: PreferenceEnvironmentRepository): EnvironmentRepository

    @Binds
    abstract fun bindFileOpenersDataSource(fileOpenersDataSource: LocalFileOpenersDataSource): FileOpenersDataSource

    @Binds
    abstract fun bindFileOpenersRepository(fileOpenersRepository: LocalFileOpenersRepository): FileOpenersRepository
}
