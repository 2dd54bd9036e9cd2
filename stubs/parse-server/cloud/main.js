// Stand-in for the push sender, which can't run here: records each push in class "Pushes" and returns its id.
Parse.Cloud.define('messagePush', async request => {
  const { alert, userId, badge, sound, type } = request.params;
  const push = new Parse.Object('Pushes');
  push.set({ alert, userId, badge, sound, type });
  await push.save(null, { useMasterKey: true });
  return push.id;
});
