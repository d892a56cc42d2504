package com.mitevia.jzsq.bean.even;

/**
 * EventBus event: the menu configuration has been loaded and saved.
 */
public class InitMenuSuccessEven {
}
