package com.app.social;

public abstract class BaseRequests {
    /**
     * Get cast item list of posts for the currently logged in user
     *
     * @param castListener observer object whose methods will be called
     */
    public void getPost(OnCastListener castListener) {
        getPost("me", castListener);
    }

    public void getVideos(OnCastListener castListener) {
        getVideos("me", castListener);
    }

    public void getPhotos(OnCastListener castListener) {
        getPhotos("me", castListener);
    }

    /**
     * Implmentation of OnCastListener abstract, user should put error and success in complete method of listener
     *
     * @param entity The entity id or ‘me’ for currently logged in user
     * @param castListener castListener
     */
    public abstract void getPost(String entity, OnCastListener castListener);

    /**
     * @param entity The entity id or ‘me’ for currently logged in user
     * @param castListener castListener
     */
    public abstract void getVideos(String entity, OnCastListener castListener);

    /**
     * @param entity The entity id or ‘me’ for currently logged in user
     * @param castListener castListener
     */
    public abstract void getPhotos(String entity, OnCastListener castListener);

    /**
     * @return true for next page.
     */
    public abstract boolean hasNext();

    /**
     * If data do we have prev page or not
     *
     * @return true for prev page
     */
    public abstract boolean hasPrev();

    /**
     * get next page records
     */
    public abstract void getNext();

    /**
     * get previous page records
     */
    public abstract void getPrev();
}
