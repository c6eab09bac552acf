package case_.for_

/** Marker interface of the app's view models. */
interface final__2
