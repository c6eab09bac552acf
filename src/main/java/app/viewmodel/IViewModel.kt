package app.viewmodel

/** Marker interface of the app's view models. */
interface IViewModel
