/*
 * Dagger module that binds FileSystemClientImpl as the FileSystemClient implementation, so
 * injecting the interface yields that class.
 */
package eu.lanmetix.filesystemlibrary.di

import dagger.Binds
import dagger.Module
import eu.lanmetix.filesystemlibrary.api.FileSystemClient
import eu.lanmetix.filesystemlibrary.impl.FileSystemClientImpl

@Module
internal abstract class LibraryModule {

    @Binds
    abstract fun bindFileSystemClient(fileSystemClient: FileSystemClientImpl): FileSystemClient
}
