// The app's cloud code. messagePush is a stand-in for the push sender, which can't run here:
// it records each push in class "Pushes" and returns its id.
Parse.Cloud.define('messagePush', async request => {
  const { alert, userId, badge, sound, type } = request.params;
  const push = new Parse.Object('Pushes');
  push.set({ alert, userId, badge, sound, type });
  await push.save(null, { useMasterKey: true });
  return push.id;
});

// Likes: the app counts freeSwipes down on each swipe and, without Plus, stops likes and superlikes
// while likesExpiryDate / superExpiryDate lie ahead; the server sets those dates here.
const FREE_SWIPES = 100;             // a new user's swipes, and again after each pause
const LIKES_PAUSE = 12 * 3600 * 1000; // no likes for 12 hours once the swipes are used up
const SUPER_PAUSE = 24 * 3600 * 1000; // one superlike in 24 hours
Parse.Cloud.beforeSave(Parse.User, request => {
  const user = request.object, original = request.original;
  if (!original && user.get('freeSwipes') === undefined) user.set('freeSwipes', FREE_SWIPES);
  const plus = user.get('plusExpiryDate') > new Date();
  if (user.get('freeSwipes') <= 0) {
    if (!plus) user.set('likesExpiryDate', new Date(Date.now() + LIKES_PAUSE));
    user.set('freeSwipes', FREE_SWIPES);
  }
  if (plus) return;
  const superliked = (original && original.get('superlikedUsers')) || [];
  if ((user.get('superlikedUsers') || []).some(id => !superliked.includes(id)))
    user.set('superExpiryDate', new Date(Date.now() + SUPER_PAUSE));
});
