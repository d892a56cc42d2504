package com.mitevia.jzsq.bean.even;

/**
 * EventBus event: the main (tab) screen has started.
 */
public class StartMainActivitySuccess {
}
