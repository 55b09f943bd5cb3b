package com.zalritec.khelwala;

import com.zalritec.khelwala.notification.BuddyInviteActionReceiver;
import com.zalritec.khelwala.notification.FriendRequestActionReceiver;
import com.zalritec.khelwala.notification.GameInviteActionReceiver;
import com.zalritec.khelwala.notification.KhelWalaMessagingService;

import app.notification.o_2;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import app.di2.r_2;

/**
 * Singleton-level component that gathers every entry point interface, so receivers and the
 * messaging service can look up their dependencies; dropping an interface here removes that lookup
 * and stops the build or fails at runtime.
 */
public abstract class KhelWalaComponent implements KhelWalaApp.AppEntryPoint,
    r_2,
    BuddyInviteActionReceiver.BuddyInviteEntryPoint,
    o_2,
    FriendRequestActionReceiver.FriendRequestEntryPoint,
    GameInviteActionReceiver.GameInviteEntryPoint,
    KhelWalaMessagingService.MessagingEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    SingletonComponent,
    GeneratedComponent {
}
