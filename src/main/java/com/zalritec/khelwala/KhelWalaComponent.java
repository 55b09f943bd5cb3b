/*
 * Abstract Hilt singleton component type that gathers the app's entry-point interfaces, including
 * those of the notification receivers and the messaging service, so one component object can serve
 * all of them.
 */
package com.zalritec.khelwala;

import com.zalritec.khelwala.notification.BuddyInviteActionReceiver;
import com.zalritec.khelwala.notification.FriendRequestActionReceiver;
import com.zalritec.khelwala.notification.GameInviteActionReceiver;
import com.zalritec.khelwala.notification.KhelWalaMessagingService;

import app.notification.PushEntryPoint;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import app.di2.BoardUpdateScope;

/**
 * Declares no members of its own; every method comes from the listed interfaces, so a concrete
 * subclass must implement them all, and adding an interface here adds its methods to that list.
 */
public abstract class KhelWalaComponent implements KhelWalaApp.EngagementEntryPoint,
    BoardUpdateScope,
    BuddyInviteActionReceiver.BuddyInviteEntryPoint,
    PushEntryPoint,
    FriendRequestActionReceiver.FriendRequestEntryPoint,
    GameInviteActionReceiver.GameInviteEntryPoint,
    KhelWalaMessagingService.MessagingEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    SingletonComponent,
    GeneratedComponent {
}
