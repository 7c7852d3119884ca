package com.solralio.payment_sdk;

public abstract class CommerceListener {
}
