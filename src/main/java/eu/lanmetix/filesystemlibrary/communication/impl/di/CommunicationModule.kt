/*
 * Tells Dagger which concrete class to supply for each abstract type of the communication layer:
 * the remote repository and datasource for downloads, the local repository and datasource for
 * credentials, and the manager implementation for the public API. Each binding only maps an
 * interface to an implementation, so every implementation must itself be constructible by Dagger.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.di

import dagger.Binds
import dagger.Module

import eu.lanmetix.filesystemlibrary.communication.api.CommunicationManager
import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.CommunicationDatasource
import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.CredentialsDatasource
import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.local.LocalCredentialsDatasource
import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.remote.RemoteCommunicationDatasource
import eu.lanmetix.filesystemlibrary.communication.impl.data.repository.LocalCredentialsRepository
import eu.lanmetix.filesystemlibrary.communication.impl.data.repository.RemoteCommunicationRepository
import eu.lanmetix.filesystemlibrary.communication.impl.domain.CommunicationRepository
import eu.lanmetix.filesystemlibrary.communication.impl.domain.CredentialsRepository
import eu.lanmetix.filesystemlibrary.communication.impl.presentation.CommunicationManagerImpl

@Module
abstract class CommunicationModule {

    /**
     * Carries no scope annotation, so whether one repository is reused depends on the
     * implementation class's own scope.
     */
    @Binds
    abstract fun bindProvider(serviceGenericProvider: RemoteCommunicationRepository): CommunicationRepository

    @Binds
    abstract fun bindCommunicationDatasource(remoteCommunicationDatasource: RemoteCommunicationDatasource): CommunicationDatasource

    @Binds
    abstract fun bindCredentialsDatasource(localCredentialsDatasource: LocalCredentialsDatasource): CredentialsDatasource

    @Binds
    abstract fun bindCredentialRepository(credentialsRepository: LocalCredentialsRepository): CredentialsRepository

    @Binds
    abstract fun bindCommunicationManager(communicationManager: CommunicationManagerImpl): CommunicationManager
}
